// Stand-in for io.branch.referral.Branch (Branch SDK, not available here). Only the link listener is
// used; see BranchUniversalObject.generateShortUrl for how links are made.
package io.branch.referral;

public class Branch {
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
