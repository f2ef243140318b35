/*
 * Holds one row of the more-apps list: an icon resource id with its label and detail text, fixed
 * at construction and read back by the list's adapter.
 */
package galsavio.christmas_magic_touch;

/**
 * One row of the list of more apps: its icon, label and line of detail.
 */
class ImageItem {
    private final int iconResId;
    private final String label;
    private final String detail;

    ImageItem(int iconResId, String label, String detail) {
        this.iconResId = iconResId;
        this.label = label;
        this.detail = detail;
    }

    int getIconResId() {
        return iconResId;
    }

    String getLabel() {
        return label;
    }

    String getDetail() {
        return detail;
    }
}
