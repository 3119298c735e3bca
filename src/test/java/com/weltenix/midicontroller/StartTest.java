package com.weltenix.midicontroller;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void startConnectsToTheHost() {
        start();
        assertTrue(activity.findViewById(R.id.connection).isSelected());
        assertTrue(host.isConnected());
    }
}
