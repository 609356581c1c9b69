package model;

/**
 * One promoted app: its name, the address of its icon and the link a tap opens.
 */
public class AppItem {
    public String name;
    public String icon;
    public String link;
}
