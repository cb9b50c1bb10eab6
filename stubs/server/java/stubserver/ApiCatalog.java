// Stand-in for the Music2Gather API server, written for this project: more api/v1 endpoints.
package stubserver;

final class ApiCatalog {
    private ApiCatalog() {}

    static void register(Http.Router rt, Db db) {
    }
}
