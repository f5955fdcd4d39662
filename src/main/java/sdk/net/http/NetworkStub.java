/*
 * Declares an empty package-private class with no members.
 */
package sdk.net.http;

class NetworkStub {
}
