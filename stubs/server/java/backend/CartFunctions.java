/*
 * Stand-in for the hotel backend's cart and favourite functions.
 */
package backend;

class CartFunctions {

    CartFunctions(HotelServer server) {
        server.handle("getmybuycar", HotelServer::unknown);
        server.handle("addtocar", HotelServer::unknown);
        server.handle("removefromcar", HotelServer::unknown);
    }
}
