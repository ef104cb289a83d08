/*
 * Device stand-in (SMS, JSR-120): MicroEmulator has no messaging. Only the members that the
 * MIDlet calls.
 */
package javax.wireless.messaging;

public interface Message {
}
