/*
 * Robolectric tests of ApiHelper's token handling against a backend started before each test and
 * stopped after it. Each test signs in, alters the stored tokens through SimpleTokenManager, then
 * calls attendance/status or builds a request. It then checks both the result and what is stored
 * afterwards.
 */
package com.soldalia.kiosk

import backend.BackendServer
import com.soldalia.kiosk.TestSupport.app
import com.soldalia.kiosk.data.storage.SimpleTokenManager
import com.soldalia.kiosk.utils.ApiHelper
import com.soldalia.kiosk.utils.ApiResult
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiHelperTest {
    private lateinit var backend: BackendServer
    /**
     * Looked up on every use; the getter has no backing field.
     */
    private val tokens get() = SimpleTokenManager.getInstance(app)

    @Before fun start() {
        backend = TestSupport.startBackend()
        TestSupport.signIn()
    }
    @After fun stop() = backend.stop()

    private fun status(helper: ApiHelper) = runBlocking {
        // The request is built from whatever token the helper passes in, and the body is handed
        // back unchanged as the success data.
        helper.executeWithTokenRefresh(
            { token -> Request.Builder().url("${tokens.getApiBaseUrl()}attendance/status").header("Authorization", "Bearer $token").build() },
            { body -> body }
        )
    }

    @Test
    fun expiredTokenIsRefreshedSavedAndUsed() {
        val refresh = tokens.getRefreshToken()!!
        // Expiry 0 marks the stored token as expired; the assertions below expect the helper to
        // have saved a new unexpired token and a different refresh token.
        tokens.saveTokens(tokens.getAccessToken()!!, 0, null)
        val result = status(ApiHelper(app))
        assertTrue(result.toString(), result is ApiResult.Success && (result.data as String).contains("is_clocked_in"))
        assertTrue(!tokens.isTokenExpired())
        assertNotEquals(refresh, tokens.getRefreshToken())
    }

    @Test
    fun unauthorizedCallIsRetriedOnceWithRefreshedToken() {
        // The token is not expired, so success needs the helper to retry after the server refuses
        // it.
        tokens.saveTokens("revoked-token", 1800, null)
        val result = status(ApiHelper(app))
        assertTrue(result.toString(), result is ApiResult.Success)
        assertNotEquals("revoked-token", tokens.getAccessToken())
    }

    @Test
    fun refusedRefreshEndsInFailedToRefreshToken() {
        tokens.saveTokens("revoked-token", 1800, "unknown-refresh-token")
        assertEquals(ApiResult.Error("Failed to refresh token"), status(ApiHelper(app)))
        // An expired token with no refresh token gives a different error from a refused refresh.
        tokens.saveTokens("revoked-token", 0, null)
        assertEquals(ApiResult.Error("No valid access token available"), status(ApiHelper(app)))
    }

    @Test
    fun authenticatedRequestCarriesBearerAndOrganization() {
        val request = runBlocking { ApiHelper(app).createAuthenticatedApiRequest() }!!.url(backend.baseUrl()).build()
        assertEquals("Bearer ${tokens.getAccessToken()}", request.header("Authorization"))
        assertEquals("org-1", request.header("X-Organization-ID"))
        tokens.clearSession()
        assertNull(runBlocking { ApiHelper(app).createAuthenticatedApiRequest() })
    }
}
