// Stand-in for the image cropper library, which no registry here serves: only the members that
// ProfileActivity calls.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
