/*
 * The game's random numbers; CLDC 1.1's Random already gives nextInt(n) in 0..n-1.
 */
package unnamed;

import java.util.Random;

public class RandomSource extends Random {
}
