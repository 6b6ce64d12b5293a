/*
 * Empty subclass of ArbGlobalGame that adds no members.
 */
package com.obsalia.marble;

import com.dalvevex.arbgameengine.ArbGlobalGame;

public class Global extends ArbGlobalGame {
}
