package com.sollenex.android.dns;

import java.util.Arrays;
import java.util.List;

/**
 * What a host name resolves to in place of the system DNS: an alias, or else its first address.
 */
public final class HostEntry {
    public String alias;
    public List<String> addresses;

    public HostEntry(String alias, String... addresses) {
        this.alias = alias;
        this.addresses = Arrays.asList(addresses);
    }
}
