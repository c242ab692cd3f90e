// Stand-in for Google's User Messaging Platform (com.google.android.ump): why a form or update
// failed. The stand-in never fails, so it makes none.
package com.google.android.ump;

public class FormError {
}
