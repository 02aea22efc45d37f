/*
 * Adds nothing to Path; an empty subclass of android.graphics.Path.
 */
package com.alrera.paint;

import android.graphics.Path;

public class SerializablePath extends Path{

}
