package net.dorrimex.redOut.scheduler;

/** A console command that fires N seconds before a scheduled shutdown. */
public record PreShutdownCommand(long secondsBefore, String command) {}
