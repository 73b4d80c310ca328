// Stand-in for Adjust's report of a tracked session.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
    public String adid;
    public String timestamp;
}
