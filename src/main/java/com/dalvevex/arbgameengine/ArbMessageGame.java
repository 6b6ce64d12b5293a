package com.dalvevex.arbgameengine;

/**
 * Base of the game's message and error codes.
 */
public class ArbMessageGame {
}
