/*
 * Broadcasts one of three named events with variable, untyped arguments.
 */
package com.selvinex.api;

public interface EventBus {

	public enum Event {
		Finances_main_invite,
		Register_receiver,
		Unregister_receiver
	}

	public void dispatch( Event event, Object... params );

}
