package br.com.tortarex.app.model;

/**
 * One row of the drawer: its title, icon resource and category (header, category, home or item).
 */
public class NavDrawerItem {
    private String category;
    private int icon;
    private String title;

    public NavDrawerItem(String title, int icon, String category) {
        this.title = title;
        this.icon = icon;
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }
}
