// Stand-in for the agent's common result constants, which cannot be had; nothing reads a member of it.
package com.zenrano.xcommon;

public interface IConstantsResults {
}
