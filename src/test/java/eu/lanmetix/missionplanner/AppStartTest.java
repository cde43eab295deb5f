package eu.lanmetix.missionplanner;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import eu.lanmetix.missionplanner.host.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndInjects() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.fileSystemClient);
        assertNotNull(app.kossoLibClient);
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
