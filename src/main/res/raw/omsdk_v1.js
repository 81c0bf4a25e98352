// Placeholder for the OM SDK JS service script, handed to AdSessionContext as omidJsScriptContent.
var omidService = {};
