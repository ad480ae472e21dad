// Loaded after chai.js by runtime.actions.script.execution.ChaiECMAScriptExecutor: Chai's assertion
// styles as globals of the script, and "format", which asks the program (checkFormat) whether a
// value is in one of the project's message formats, e.g. expect(response.body.text).to.be.format("json").
var expect = chai.expect;
var assert = chai.assert;
chai.Assertion.addMethod("format", function (format) {
    this.assert(checkFormat(format, this._obj),
            "expected #{this} to be " + format,
            "expected #{this} not to be " + format);
});
