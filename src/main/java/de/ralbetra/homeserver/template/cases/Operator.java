package de.ralbetra.homeserver.template.cases;

/**
 * Comparison and combining operators; Case accepts only the four comparison ones.
 */
public enum Operator
{
	GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, NONE, OR, AND, XOR, SUM;
}
