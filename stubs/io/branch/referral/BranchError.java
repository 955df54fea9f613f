// Stand-in for io.branch.referral.BranchError (Branch SDK, not available here). Never made: link
// creation does not fail here.
package io.branch.referral;

public class BranchError {
    private final String message;

    private BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
