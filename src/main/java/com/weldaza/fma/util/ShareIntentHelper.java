/*
 * Builds a plain-text ACTION_SEND intent about a class. The text comes from the share_class_text
 * resource and holds the class name, its start as a medium date with a short time, and the studio
 * name.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.content.Intent;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;

import java.text.DateFormat;

/**
 * Builds the intents that share the app's content.
 */
public class ShareIntentHelper {

    /**
     * @return a text to send about the class at the current studio
     */
    public static Intent createShareClassIntent(Activity activity, CredentialsManager credentialsManager,
            ClassData classData) {
        // Falls back to the app name when no gym info, or no contact in it, is stored for the
        // current studio.
        String studio = credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getContact() != null
                ? credentialsManager.getGymInfo().getContact().getName() : activity.getString(R.string.app_name);
        String text = activity.getString(R.string.share_class_text, classData.getClassDescription().getName(),
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(classData.getStartDateTime()),
                studio);
        // No chooser is wrapped around the intent, so the caller decides how to start it.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
