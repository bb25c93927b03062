package com.welvivel.fishfinder.godio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.welvivel.fishfinder.godio.ui.ProductActivity;

import org.junit.Test;

public class ProductActivityTest extends AppTestBase {
    @Test
    public void launcherOpensProductScreenWithLabelledButtons() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof ProductActivity);
        assertEquals("Devices", ((Button) a.findViewById(R.id.devices_btn)).getText().toString());
        assertEquals("Demo", ((Button) a.findViewById(R.id.demo_btn)).getText().toString());
        assertEquals("Help", ((Button) a.findViewById(R.id.help_btn)).getText().toString());
        assertEquals("Settings", ((Button) a.findViewById(R.id.net_setting_btn)).getText().toString());
    }
}
