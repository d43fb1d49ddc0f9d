/* Sample script of the feed server stand-in (stubs/feedserver): runs once the article page is loaded. */
document.body.className += ' loaded';
