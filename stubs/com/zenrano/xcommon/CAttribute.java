// Stand-in for the agent's common attribute type, which cannot be had; used only as an element type.
package com.zenrano.xcommon;

public class CAttribute {
}
