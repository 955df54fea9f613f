// Stand-in for io.branch.referral.util.LinkProperties (Branch SDK, not available here).
package io.branch.referral.util;

public class LinkProperties {
    private String campaign = "";

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public String getCampaign() {
        return campaign;
    }
}
