/*
 * A subtype of ApiError that adds no fields or behaviour of its own.
 */
package com.zenravel.argos.model.common;

public class InvalidTokenError extends ApiError
{
}
