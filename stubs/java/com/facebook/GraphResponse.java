// Stand-in for the Facebook SDK's Graph API response: the stand-in's requests hand their callback
// the answer's object itself, so this carries nothing more.
package com.facebook;

public final class GraphResponse {
}
