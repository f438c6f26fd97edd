/*
 * Checks ActionManager's dispatch: a target name registered against an activity class makes
 * execute start that activity with the action attached, and an unknown or absent target starts
 * nothing.
 */
package com.ez08.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionManagerTest {

    public static class TargetActivity extends Activity {
    }

    @Test
    public void registeredTargetOpensItsActivityWithTheAction() {
        Application app = RuntimeEnvironment.getApplication();
        // register maps the name used in the "target" field to the activity's class name.
        ActionManager.register("htmlPage", TargetActivity.class.getName());
        MapItem action = EzParseJson2Map.parseJsonFromObject(
                "{\"target\":\"htmlPage\",\"nid\":\"7\",\"propreties\":{\"ezGoMyMainLayout\":\"x\"}}");

        ActionManager.execute(app, action);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        // The whole action map travels as the "ezAction" extra, and its nested "propreties" map
        // travels as a separate extra of the same name.
        MapItem passed = (MapItem) started.getSerializableExtra("ezAction");
        assertEquals("7", passed.getMap().get("nid"));
        assertEquals("x", ((MapItem) started.getSerializableExtra("propreties")).getMap().get("ezGoMyMainLayout"));
    }

    @Test
    public void unknownOrMissingTargetOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ActionManager.execute(app, EzParseJson2Map.parseJsonFromObject("{\"target\":\"nowhere\"}"));
        // An empty MapItem has no target at all.
        ActionManager.execute(app, new MapItem());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
