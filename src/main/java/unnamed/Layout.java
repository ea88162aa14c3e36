package unnamed;

final class Layout {
    // Space left and right of a form item: 8 for a 176-pixel item.
    static final int margin = 8;
}
