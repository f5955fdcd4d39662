/*
 * A generic result listener whose onResult accepts A or any subtype of A.
 */
package app.network;

public interface Callback<A> {

    <T extends A> void onResult(T result);
}
