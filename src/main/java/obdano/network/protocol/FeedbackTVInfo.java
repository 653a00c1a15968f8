/*
 * Plain holder for a command code, a feedback string and an auth value, with one getter and one
 * setter per field and no checks.
 */
package obdano.network.protocol;

public class FeedbackTVInfo {

    private int cmd;
    private String feedbackInfo;
    private String authValue;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getFeedbackInfo() {
        return feedbackInfo;
    }

    public void setFeedbackInfo(String feedbackInfo) {
        this.feedbackInfo = feedbackInfo;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

}
