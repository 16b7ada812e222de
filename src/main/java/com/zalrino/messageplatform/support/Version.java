/*
 * Parses dot-separated version text such as "1.2.3" into numeric major, minor and patch parts plus
 * a text qualifier, and keeps the input text for toString and string equality. Callers go through
 * the static parse method. The constructor splits on dots and passes each of the first three parts
 * to parseComponent, which fills a fresh Component. Ordering, equality between versions and
 * hashCode use only the three numbers, so the qualifier never affects them.
 */
package com.zalrino.messageplatform.support;

public final class Version implements Comparable {

    /**
     * Holds one parsed part: its leading number and whatever text follows it.
     */
    private static final class Component {
        public StringBuffer buffer = new StringBuffer();
        public int number = 0;
    }

    private int major = 0;
    private int minor = 0;
    private int patch = 0;
    private String qualifier;
    private String original;

    @Override
    public final int compareTo(Object o){
        return this.compareVersion((Version) o);
    }


    private Version(String version) {
        // Rejecting blank input here means the split below always yields at least one part.
        if (version == null || version.trim().length() <= 0) throw new IllegalArgumentException("version");
        String[] parts = version.split("\\.");
        if (parts.length > 0) {
            Component component = new Component();
            parseComponent(component, parts[0]);
            major = component.number;
            // Each later part overwrites the qualifier, so only the last part's trailing text
            // survives; for "2.10b" it ends as "b".
            qualifier = component.buffer.toString();
        }
        if (parts.length > 1) {
            Component component = new Component();
            parseComponent(component, parts[1]);
            minor = component.number;
            qualifier = component.buffer.toString();
        }
        if (parts.length > 2) {
            Component component = new Component();
            parseComponent(component, parts[2]);
            patch = component.number;
            qualifier = component.buffer.toString();
        }
        if (parts.length > 3) {
            // A fourth part becomes the qualifier as it stands, with no digit parsing.
            qualifier = parts[3];
        }
        original = version;
    }

    public final int compareVersion(Version other) {
        // Compares major, then minor, then patch, and returns the first nonzero difference;
        // "1.4.0" against "1.2.9" gives 2.
        return major == other.major ?
                minor == other.minor ?
                        patch == other.patch ?
                                0 :
                                patch - other.patch :
                        minor - other.minor :
                major - other.major;
    }

    @Override
    public final boolean equals(Object o) {
        boolean equals = false;
        // Any argument other than a Version or a String, null included, throws
        // IllegalArgumentException.
        if (o instanceof Version){
            equals = this.compareVersion((Version) o) == 0;
        } else if (o instanceof String){
            // Strings match only on the exact original text, so "1.2" equals the version parsed
            // from "1.2" but "1.2.0" does not.
            equals = o.equals(original);
        } else {
            throw new IllegalArgumentException();
        }
        return equals;
    }

    @Override
    public final int hashCode() {
        // Uses the same three numbers that version equality uses, so equal versions get equal
        // hashes.
        return 31 * (31 * major + minor) + patch;
    }

    @Override
    public final String toString() {
        return original;
    }

    public static final Version parse(String version) {
        return new Version(version);
    }

    // Leading digits form the number; everything from the first non-digit on goes to the buffer.
    private static void parseComponent(Component component, String value) {
        boolean start = true;
        boolean digit = false;
        if (value != null && value.trim().length() > 0) {
            digit = true;
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (!Character.isDigit(chars[i])) {
                    digit = false;
                    break;
                }
            }
        }
        if (digit) {
            component.number = Integer.parseInt(value);
        } else {
            // Once a non-digit is seen, start stays false and later digits go to the buffer:
            // "3rc1" yields 3 and "rc1", and "a1" yields 0 and "a1".
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (start && Character.isDigit(c)) {
                    component.number *= 10;
                    component.number += Character.digit(c, 10);
                } else {
                    component.buffer.append(c);
                    start = false;
                }
            }
        }
    }
}
