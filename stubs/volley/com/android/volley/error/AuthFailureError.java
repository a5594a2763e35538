// Stand-in for the VolleyPlus library's AuthFailureError class, written for this project.
package com.android.volley.error;

/**
 * Thrown by a request that cannot supply its headers or params. If a request throws it, the
 * request fails with this error.
 */
public class AuthFailureError extends VolleyError {
}
