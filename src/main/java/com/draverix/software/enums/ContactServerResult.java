/*
 * Enumerates the possible outcomes of an attempt to contact the server.
 */
package com.draverix.software.enums;

public enum ContactServerResult
{
	Success,
	NoConnection,
	GettingDataError,
	DataFetchingError
}
