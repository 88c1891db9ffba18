package com.sybevex.usersinglebike.activity;

import com.sybevex.usersinglebike.AppTestBase;
import com.sybevex.usersinglebike.R;
import com.sybevex.usersinglebike.fragment.MapBikeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class MainActivtyTest extends AppTestBase {

    @Test
    public void startsOnTheMapTab() {
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_panel) instanceof MapBikeFragment);
        assertTrue(main.bpl_mapbike.isSelected());
    }
}
