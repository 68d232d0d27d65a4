// Stand-in for the agent's common parameter type, which cannot be had; used only as an element type.
package com.zenrano.xcommon.type;

public class CParam {
}
