package security.trust

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * An indexed set of CA certificates for issuer lookup.
 *
 * Certificates are grouped by their subject DN. When asked to find the issuer of a given
 * certificate, it finds candidates whose subject matches the certificate's issuer DN,
 * then cryptographically verifies the signature to confirm the match.
 */
internal class TrustAnchorIndex(vararg caCerts: X509Certificate) : DialogAction {
    /**
     * Map of subject DN to CA certificate(s).
     */
    @PublishedApi
    internal val issuersBySubject: MutableMap<X500Principal, MutableSet<X509Certificate>> = run {
        val map: LinkedHashMap<X500Principal, MutableSet<X509Certificate>> = LinkedHashMap()

        for (caCert: X509Certificate in caCerts) {
            val subjectName: X500Principal = caCert.subjectX500Principal
            // getOrPut creates each subject's set on first sight. The LinkedHashSet drops a
            // certificate passed twice and keeps candidates in the order given, which is the order
            // findIssuer tries them.
            val candidates: MutableSet<X509Certificate> = map.getOrPut(subjectName) { LinkedHashSet() }
            candidates.add(caCert)
        }

        map
    }

    /**
     * Finds the issuer CA certificate for the given certificate, or null when no candidate verifies it.
     */
    override fun findIssuer(certificate: X509Certificate): X509Certificate? {
        val issuerName: X500Principal = certificate.issuerX500Principal
        // Only certificates whose subject equals this issuer DN are ever tried. With no such
        // subject, no signature check is made and the result is null.
        val candidates: Set<X509Certificate> = issuersBySubject[issuerName] ?: return null
        var result: X509Certificate? = null

        for (candidate: X509Certificate in candidates) {
            var verified: Boolean

            // verify throws on a wrong key or a bad signature. Any exception counts as a mismatch,
            // so another CA with the same DN still gets tried.
            try {
                certificate.verify(candidate.publicKey)

                verified = true
            } catch (_: Exception) {
                verified = false
            }

            if (verified) {
                result = candidate

                // The first candidate whose key verifies wins.
                break
            }
        }

        return result
    }

    override fun equals(other: Any?): Boolean {
        // Map and set equality ignore order, so indexes built from the same certificates in any
        // order are equal.
        return (other === this) || (other is TrustAnchorIndex && (other.issuersBySubject == this.issuersBySubject))
    }

    override fun hashCode(): Int {
        return issuersBySubject.hashCode()
    }
}
