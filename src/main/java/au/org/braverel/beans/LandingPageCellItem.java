package au.org.braverel.beans;

/**
 * One landing page: HTML text, an image resource (0 for none) and the colour resource ids of its
 * text and background.
 */
public class LandingPageCellItem {
    String text;
    int imageResource;
    int textColor;
    int backgroundColor;

    public LandingPageCellItem(String text, int imageResource, int textColor, int backgroundColor) {
        this.text = text;
        this.imageResource = imageResource;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
