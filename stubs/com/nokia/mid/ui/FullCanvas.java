/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a Canvas that
 * fills the whole screen, with the one Nokia key constant the game uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
  /** the left soft key */
  public static final int KEY_SOFTKEY1 = -6;

  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
