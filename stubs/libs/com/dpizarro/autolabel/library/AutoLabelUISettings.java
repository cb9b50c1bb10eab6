// Stand-in for AutoLabelUI's AutoLabelUISettings (com.dpizarro.autolabel.library) written for this
// project. Colours, sizes and drawables are resource ids; 0 keeps the TextView default.
package com.dpizarro.autolabel.library;

public final class AutoLabelUISettings {
    final int maxLabels;
    final int iconCross;
    final int backgroundResource;
    final boolean labelsClickable;
    final boolean showCross;
    final int textColor;
    final int textSize;
    final int labelPadding;

    private AutoLabelUISettings(Builder builder) {
        maxLabels = builder.maxLabels;
        iconCross = builder.iconCross;
        backgroundResource = builder.backgroundResource;
        labelsClickable = builder.labelsClickable;
        showCross = builder.showCross;
        textColor = builder.textColor;
        textSize = builder.textSize;
        labelPadding = builder.labelPadding;
    }

    public static final class Builder {
        private int maxLabels = Integer.MAX_VALUE;
        private int iconCross;
        private int backgroundResource;
        private boolean labelsClickable;
        private boolean showCross = true;
        private int textColor;
        private int textSize;
        private int labelPadding;

        public Builder withMaxLabels(int maxLabels) {
            this.maxLabels = maxLabels;
            return this;
        }

        /** Drawable resource of the cross that removes a label when tapped. */
        public Builder withIconCross(int drawableRes) {
            this.iconCross = drawableRes;
            return this;
        }

        public Builder withBackgroundResource(int drawableRes) {
            this.backgroundResource = drawableRes;
            return this;
        }

        public Builder withLabelsClickables(boolean clickable) {
            this.labelsClickable = clickable;
            return this;
        }

        public Builder withShowCross(boolean showCross) {
            this.showCross = showCross;
            return this;
        }

        /** Colour resource of the label text. */
        public Builder withTextColor(int colorRes) {
            this.textColor = colorRes;
            return this;
        }

        /** Dimension resource of the label text size. */
        public Builder withTextSize(int dimenRes) {
            this.textSize = dimenRes;
            return this;
        }

        /** Dimension resource of the padding inside each label. */
        public Builder withLabelPadding(int dimenRes) {
            this.labelPadding = dimenRes;
            return this;
        }

        public AutoLabelUISettings build() {
            return new AutoLabelUISettings(this);
        }
    }
}
