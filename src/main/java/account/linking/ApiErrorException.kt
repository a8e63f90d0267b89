/*
 * Thrown by ApiRequest for any status other than 200 or 201, keeping that status in code.
 */
package account.linking

class ApiErrorException(message: String, val code: Int) : Exception(message)
