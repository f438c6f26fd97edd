/*
 * Maps target names to activity class names in a static table that register fills. Both execute
 * variants read a target from the item or entity, build an Intent through getIntent and start it.
 * They return without doing anything when there is no item, no registered target or no such class.
 */
package com.ez08.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ez08.drupal.EZDrupalEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action: the item's "target" names a registered activity, which is started with the
 * item as the "ezAction" extra (and its "propreties" as the "propreties" extra).
 */
public class ActionManager {
    private static final String TAG = "ActionManager";
    private static Map<String, String> targets = new HashMap<String, String>();

    public static void register(String target, String className) {
        targets.put(target, className);
    }

    public static void execute(Context context, MapItem item) {
        if (item == null || item.getMap() == null)
            return;
        Object target = item.getMap().get("target");
        // A missing target becomes null, which getIntent treats like an unregistered one.
        Intent intent = getIntent(context, target == null ? null : target.toString());
        if (intent == null)
            return;
        intent.putExtra("ezAction", item);
        Object propreties = item.getMap().get("propreties");
        // propreties is passed on only when it is itself a MapItem; any other value is reachable
        // only inside the ezAction item.
        if (propreties instanceof MapItem)
            intent.putExtra("propreties", (MapItem) propreties);
        context.startActivity(intent);
    }

    public static void execute(Context context, EZDrupalEntity entity) {
        if (entity == null)
            return;
        // An entity carries its target as a field value and is passed whole as the "entity" extra,
        // not as "ezAction".
        Object target = entity.getSingleFieldValue("target");
        Intent intent = getIntent(context, target == null ? null : target.toString());
        if (intent == null)
            return;
        intent.putExtra("entity", entity);
        context.startActivity(intent);
    }

    /**
     * Null when the target is not registered or its class does not exist.
     */
    private static Intent getIntent(Context context, String target) {
        String className = target == null ? null : targets.get(target);
        if (className == null) {
            Log.e(TAG, "no activity registered for target " + target);
            return null;
        }
        try {
            Intent intent = new Intent(context, Class.forName(className));
            // Starting an activity from a non-Activity context, such as the Application or a
            // Service, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no class " + className + " for target " + target);
            return null;
        }
    }
}
