/*
 * Carries an agent together with how it came forward: made the app's branded agent, or picked from
 * a list. Both values are fixed when the event is made.
 */
package com.aldevex.events;

import com.aldevex.models.Agent2;

/**
 * An agent became the app's branded agent (BRANDED) or was picked from a list (SELECTED).
 */
public class AgentEvent {

    public enum Type {
        BRANDED, SELECTED
    }

    private final Agent2 agent;
    private final Type type;

    public AgentEvent(Agent2 agent, Type type) {
        this.agent = agent;
        this.type = type;
    }

    /**
     * Null when the branded agent's own profile changed.
     */
    public Agent2 getAgent() {
        return agent;
    }

    public Type getType() {
        return type;
    }
}
