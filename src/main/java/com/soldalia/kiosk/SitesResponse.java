/*
 * Value object holding a list of work sites and a total count; equality, hashing and the text form
 * all use both fields.
 */
package com.soldalia.kiosk;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class SitesResponse {
    private final List<WorkSite> sites;
    private final int total;

    public SitesResponse(List<WorkSite> sites, int total) {
        // Rejecting a null list here lets hashCode call sites.hashCode() without a null check.
        Intrinsics.checkNotNullParameter(sites, "sites");
        this.sites = sites;
        this.total = total;
    }

    public final List<WorkSite> getSites() {
        return this.sites;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SitesResponse)) {
            return false;
        }
        SitesResponse sitesResponse = (SitesResponse) obj;
        // List equality is element-wise, so the same sites in the same order with the same total
        // compare equal.
        if (!Intrinsics.areEqual(this.sites, sitesResponse.sites) || this.total != sitesResponse.total) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // List hash times 31 plus the total; e.g. list hash 2 and total 5 give 67.
        int hashCode = this.sites.hashCode() * 31;
        return Integer.hashCode(this.total) + hashCode;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SitesResponse(sites=");
        sb.append(this.sites);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(")");
        return sb.toString();
    }
}
