/*
 * Sleep and suspend times that DisplaySettingsSerialiser writes into an Intent.
 */
package se.galdavel.posapplib;

class DisplaySettings {
    int sleepTime;
    int suspendTime;

    DisplaySettings(int sleepTime, int suspendTime) {
        this.sleepTime = sleepTime;
        this.suspendTime = suspendTime;
    }
}
