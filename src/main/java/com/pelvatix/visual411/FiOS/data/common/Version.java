package com.pelvatix.visual411.FiOS.data.common;

/**
 * An app version made of dotted numbers, e.g. "2.3.1". Missing parts count as 0, so "2.3" and
 * "2.3.0" are equal.
 */
public class Version {

    private final int[] parts;

    /**
     * A null string reads as 0. Each part is read from its leading digits, so "1b" reads as 1,
     * and a part without any reads as 0.
     */
    public Version(String version) {
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                parts[i] = Integer.parseInt(texts[i].trim().replaceFirst("^(\\d*).*$", "$1"));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    public Version(int major, int minor) {
        parts = new int[] { major, minor };
    }

    /**
     * Compares part by part from the left.
     *
     * @return below 0 when this version is older than other, 0 when equal, above 0 when newer
     */
    public int compare(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
