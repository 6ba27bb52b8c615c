package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API device control, which the emulator does not have. There
 * is no backlight or vibrator here: each call keeps what it was asked for and prints one line.
 */
public class DeviceControl {
    // Last backlight level set, 0 (off) to 100
    public static int lights = -1;
    // How many times the vibrator was started
    public static int vibraCount = 0;

    public static void setLights(int num, int level) {
        lights = level;
        System.out.println("DeviceControl: lights " + num + " level " + level);
    }

    public static void startVibra(int freq, long duration) {
        vibraCount++;
        System.out.println("DeviceControl: vibra " + freq + " for " + duration + " ms");
    }
}
