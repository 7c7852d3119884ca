/*
 * Moves a GenericResponse's success flag and error message through intent extras, writing the flag
 * as the string "true" or "false" and reading it back with getBool, defaulting to false.
 */
package se.galdavel.posapplib;

import android.content.Intent;

class GenericResponseSerialiser extends IntentSerialiser {

    private static final String SUCCESS = "se.galdavel.posapplib.SUCCESS";
    private static final String ERROR_MESSAGE = "se.galdavel.posapplib.ERROR_MESSAGE";

    protected static GenericResponse readFromIntent(Intent intent) {
        GenericResponse response = new GenericResponse();
        response.setSuccess(getBool(intent, SUCCESS, false));
        response.setErrorMessage(getString(intent, ERROR_MESSAGE));
        return response;
    }

    protected static void writeToIntent(GenericResponse response, Intent intent) {
        put(intent, SUCCESS, Boolean.toString(response.isSuccess()));
        // A null message is stored as an empty string.
        put(intent, ERROR_MESSAGE, response.getErrorMessage() == null ? "" : response.getErrorMessage());
    }
}
