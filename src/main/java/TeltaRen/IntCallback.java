/*
 * Single-method callback that receives one int, usable as a lambda target.
 */
package TeltaRen;

public interface IntCallback {
    void accept(int value);
}
