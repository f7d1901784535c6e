package au.org.braverel.beans;

/**
 * One row of the navigation drawer.
 */
public class MenuItem {
    String title;

    public MenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
