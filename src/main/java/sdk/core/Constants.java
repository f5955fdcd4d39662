/*
 * Holds the log tag that the SDK's Log calls pass.
 */
package sdk.core;

public class Constants {

    public static String sdkTag = "TESTFAIRYSDK";

}
