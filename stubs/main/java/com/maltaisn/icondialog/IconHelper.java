package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the icon data of the icon dialog library (com.maltaisn.icondialog), which no
 * registry here serves: holds the placeholder icons, every shape of Icon in every colour of
 * COLORS. Their ids run on from FIRST_ID (850 to 877), so that 851 and 852 are the white left and
 * right arrows that LeftRightPickerData names.
 */
public class IconHelper {
    private static final int FIRST_ID = 850;
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA};

    private static IconHelper instance;

    private final List<Icon> mIcons = new ArrayList<>();

    private IconHelper() {
        for (int color : COLORS)
            for (int shape = 0; shape < Icon.SHAPE_COUNT; shape++)
                mIcons.add(new Icon(FIRST_ID + mIcons.size(), shape, color));
    }

    /**
     * The icons are built in code, so no context is needed.
     */
    public static IconHelper getInstance(Context context) {
        if (instance == null)
            instance = new IconHelper();
        return instance;
    }

    /**
     * The data is built with the helper, so it is always loaded.
     */
    public boolean isDataLoaded() {
        return true;
    }

    /**
     * The data is already loaded, so the callback is called at once.
     */
    public void addLoadCallback(LoadCallback callback) {
        callback.onDataLoaded();
    }

    /**
     * Null for an id that is not in the set.
     */
    public Icon getIcon(int id) {
        int index = id - FIRST_ID;
        return index >= 0 && index < mIcons.size() ? mIcons.get(index) : null;
    }

    List<Icon> getIcons() {
        return mIcons;
    }

    public interface LoadCallback {
        void onDataLoaded();
    }
}
