/*
 * A callback base for HTTP requests, with a String-typed subclass for text bodies.
 */
package com.pridavo.auojs.inrt.urlhttp

/** What UrlHttpUtil reports a request's outcome to, on the main thread. */
abstract class CallBackUtil<T> {

    abstract fun onFailure(code: Int, errorMessage: String)

    abstract fun onResponse(response: T)

    abstract class CallBackString : CallBackUtil<String>()
}
